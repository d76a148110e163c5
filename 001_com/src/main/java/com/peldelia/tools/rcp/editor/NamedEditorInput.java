/*
 * Base for the tool's editor inputs: it always reports that it exists, and it adapts to nothing.
 */
package com.peldelia.tools.rcp.editor;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * 只有名称的编辑器输入：名称即提示文字，不可保存，也没有图标
 */
public abstract class NamedEditorInput implements IEditorInput {

	private String name = "";

	protected NamedEditorInput(String name) {
		this.name = name;
	}

	public boolean exists() {
		return true;
	}

	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	public String getName() {
		return this.name;
	}

	/**
	 * Returning null means the workbench does not save this input, so its editor is not restored
	 * on the next start.
	 */
	public IPersistableElement getPersistable() {
		return null;
	}

	public String getToolTipText() {
		// A subclass that passes null as the name gets "" here, while getName still returns null.
		return this.name != null ? this.name : "";
	}

	public Object getAdapter(Class adapter) {
		return null;
	}
}
