#!/bin/bash
# Builds the program and starts it in the Eclipse platform: ./start.sh (xvfb-run -a ./start.sh with no display).
set -e
cd "$(dirname "$0")"
mvn -B -q package -Plaunch -DskipTests
COM=$(pwd)/001_com
ECLIPSE=$COM/target/eclipse
PLUGINS=$ECLIPSE/plugins
cd "$PLUGINS"
rm -f org.eclipse.swt.cocoa.*.jar
cp "$COM"/target/eos6tools-com-1.0.0.jar com.peldelia.tools_1.0.0.jar

# org.eclipse.e4.ui.css.core and org.eclipse.e4.emf.xpath require bundles that Maven Central serves as
# plain jars: wrap each in a bundle that holds the jars on its Bundle-ClassPath and exports their packages.
wrap() {
	local name=$1 version=$2; shift 2
	local dir=$ECLIPSE/wrap/$name
	rm -rf "$dir"; mkdir -p "$dir/META-INF"
	cp "$@" "$dir"
	local packages=$(for jar in "$@"; do jar tf "$jar"; done | grep '\.class$' | sed 's#/[^/]*$##' | sort -u | tr / . | paste -sd, -)
	# a manifest line holds at most 72 bytes: longer headers go on continuation lines
	python3 - "$dir/META-INF/MANIFEST.MF" "$name" "$version" "$(echo "$@" | tr ' ' ',')" "$packages" <<'PY'
import sys
path, name, version, classpath, packages = sys.argv[1:]
out = []
for h in ["Manifest-Version: 1.0", "Bundle-ManifestVersion: 2", "Bundle-SymbolicName: " + name,
		"Bundle-Version: " + version, "Bundle-ClassPath: .," + classpath, "Export-Package: " + packages,
		"DynamicImport-Package: *"]:
	out.append(h[:70])
	out.extend(" " + h[i:i + 69] for i in range(70, len(h), 69))
open(path, "w").write("\n".join(out) + "\n")
PY
	(cd "$dir" && jar cfm "$PLUGINS/$name-$version.jar" META-INF/MANIFEST.MF "$@")
	rm "$@"
}
wrap org.apache.batik.css 1.17.0 batik-*.jar xmlgraphics-commons-*.jar
wrap org.apache.commons.jxpath 1.3.0 commons-jxpath-*.jar

# config.ini: every bundle in plugins/ (the plain jars aside), the platform's start levels and the application
mkdir -p "$ECLIPSE/configuration"
bundles=""
for jar in *.jar; do
	case $jar in org.eclipse.osgi-*|org.eclipse.equinox.launcher-*) continue ;; esac
	unzip -p "$jar" META-INF/MANIFEST.MF 2>/dev/null | grep -q '^Bundle-SymbolicName' || continue
	entry="reference:file:$PLUGINS/$jar"
	case $jar in
		org.eclipse.core.runtime-*) entry="$entry@start" ;;
		org.eclipse.equinox.common-*|org.apache.felix.scr-*|org.eclipse.equinox.event-*) entry="$entry@2:start" ;;
	esac
	bundles="$bundles${bundles:+,}$entry"
done
cat > "$ECLIPSE/configuration/config.ini" <<INI
osgi.bundles=$bundles
osgi.bundles.defaultStartLevel=4
eclipse.application=com.peldelia.tools.application
eclipse.ignoreApp=false
INI
cd "$COM"
# the launcher ends the JVM when the workbench closes; -clean drops the bundle cache, so a rebuilt jar is used
exec java -Dosgi.framework="file:$(echo "$PLUGINS"/org.eclipse.osgi-*.jar)" -cp "$(echo "$PLUGINS"/org.eclipse.equinox.launcher-*.jar)" \
	org.eclipse.equinox.launcher.Main -install "$COM" -configuration "$ECLIPSE/configuration" -clean "$@"
