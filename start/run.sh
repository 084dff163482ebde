#!/usr/bin/env bash
# Starts the app under Robolectric for a person at a terminal: bash start/run.sh [SCRIPT...] (run in order)
set -e
cd "$(dirname "$0")/.."
mvn -B -q test-compile -DskipTests
mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/start-cp.txt -Dmdep.includeScope=test >/dev/null
exec java -Xmx3g -Drobolectric.usePreinstrumentedJars=false -Djava.library.path=target/native --add-opens java.base/java.io=ALL-UNNAMED -Dscript="$*" \
    -cp "target/test-classes:target/classes:$(cat target/start-cp.txt)" com.renvivex.swstclient.start.Phone
