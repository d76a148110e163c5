package com.peldelia.tools.epd;

/**
 * Maps one source metadata path to the compiled output paths it produces.
 */
public interface ArtifactProcessor {
	/**
	 * 获得指定路径的资源元素所对应的二进制文件
	 * 
	 * @param path 元数据文件在源码下的路径
	 */
	public String[] getBinaryFiles(String path);
}
