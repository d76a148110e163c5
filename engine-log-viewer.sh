#!/bin/bash
# Builds the program and starts the standalone engine-log viewer (EngineLogWin) in 001_com, where it reads and
# writes config/engine.properties: ./engine-log-viewer.sh (xvfb-run -a ./engine-log-viewer.sh with no display).
set -e
cd "$(dirname "$0")"
COM=$(pwd)/001_com
mvn -B -q package dependency:build-classpath -pl 001_com -am -DskipTests -Dmdep.outputFile="$COM/target/classpath.txt"
cd "$COM"
mkdir -p config
exec java -cp "$COM/target/classes:$(cat target/classpath.txt)" com.peldelia.tools.engine.win.EngineLogWin "$@"
