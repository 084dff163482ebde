#!/usr/bin/env bash
# Starts the receiver stand-in on loopback: bash stubs/receiver/run.sh [PORT] [NAME] [PASSWORD] [CONNECTION_CODE]
set -e
cd "$(dirname "$0")/../.."
mvn -B -q compile
mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/receiver-cp.txt >/dev/null
exec java -cp "target/classes:$(cat target/receiver-cp.txt)" receiver.Receiver "$@"
