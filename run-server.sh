#!/bin/sh
# Starts the repository server stand-in (build first with ./build.sh).
# usage: ./run-server.sh [settings.properties]   (default: server.properties beside this script)
D=$(cd "$(dirname "$0")" && pwd)
exec java -cp "$(ls "$D"/stubs/target/stubs-*.jar | head -n 1)" stubs.server.RepositoryServer "${1:-$D/server.properties}"
