#!/usr/bin/env bash
# Builds the app's three JNI libraries for this machine into the given directory:
#   bash src/main/c/build.sh <outdir>
# Quiet on success; a library whose .so is newer than its source and this script is skipped.
set -euo pipefail

if [ $# -ne 1 ]; then
    echo "usage: $0 <outdir>" >&2
    exit 2
fi

src="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
out="$1"
mkdir -p "$out"

if [ -n "${JAVA_HOME:-}" ] && [ -f "$JAVA_HOME/include/jni.h" ]; then
    jdk="$JAVA_HOME"
else
    javac_bin="$(command -v javac)" || { echo "build.sh: javac not found (set JAVA_HOME)" >&2; exit 1; }
    jdk="$(dirname "$(dirname "$(readlink -f "$javac_bin")")")"
fi
if [ ! -f "$jdk/include/jni.h" ]; then
    echo "build.sh: no jni.h under $jdk/include" >&2
    exit 1
fi

cflags=(-std=c11 -O2 -Wall -Wextra -fPIC -shared -I"$jdk/include" -I"$jdk/include/linux")

# build <library> <source> [libs...]
build() {
    local lib="$out/lib$1.so" srcfile="$src/$2"
    shift 2
    if [ -f "$lib" ] && [ "$lib" -nt "$srcfile" ] && [ "$lib" -nt "$src/build.sh" ]; then
        return 0
    fi
    gcc "${cflags[@]}" -o "$lib.tmp" "$srcfile" "$@"
    mv -f "$lib.tmp" "$lib"
}

if ! echo '#include <openssl/evp.h>' | gcc -E -x c - >/dev/null 2>&1; then
    echo "build.sh: OpenSSL headers missing (install libssl-dev)" >&2
    exit 1
fi

build cryptoJNI cryptoJNI.c
build YaimmAESCPP YaimmAESCPP.c -lcrypto
build jniFileMapper jniFileMapper.c
