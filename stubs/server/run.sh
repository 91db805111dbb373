#!/bin/sh
# Starts the stand-in for the app's backend (see README, "Stand-ins"): compiles it into
# target/stand-in and serves stubs/server/seed.json and stubs/server/files on 127.0.0.1.
# Usage: stubs/server/run.sh [port]   (port 80 by default, which needs root)
set -e
cd "$(dirname "$0")/../.."
mkdir -p target/stand-in
javac -d target/stand-in stubs/server/java/standin/backend/*.java
exec java -Djdk.net.hosts.file=stubs/hosts -cp target/stand-in standin.backend.StandInServer "$@"
