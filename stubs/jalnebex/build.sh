#!/usr/bin/env bash
# Builds the stand-in for the native TWAIN library "jalnebex" (see jalnebex.c) as libjalnebex.so
# into the given directory (default target/native); Java then needs -Djava.library.path=<that directory>.
set -e
out=${1:-target/native}
java_home=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
mkdir -p "$out"
gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" \
    -o "$out/libjalnebex.so" "$(dirname "$0")/jalnebex.c"
