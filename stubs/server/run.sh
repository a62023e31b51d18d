#!/bin/sh
# Stand-in book server (see README.md): compiles it with the JDK alone and starts it.
# Usage, from anywhere: sh stubs/server/run.sh [port, default 8765] [data folder, default stubs/server/data]
set -e
cd "$(dirname "$0")/../.."
mkdir -p target/bookserver
javac -d target/bookserver stubs/server/java/bookserver/*.java
exec java -cp target/bookserver bookserver.BookServer "${1:-8765}" "${2:-stubs/server/data}"
