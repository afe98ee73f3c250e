#!/bin/sh
# Builds the stand-in for the native 4GL form parser prfimportdll (prfimportdll.c) into
# <target>/native/libprfimportdll.so, which MaskImporter loads with System.loadLibrary("prfimportdll");
# start Java with -Djava.library.path=<target>/native. Needs the compiled classes (for the JNI header).
# usage: stubs/prfimport/build.sh [target dir, default target] [classes dir, default <target>/classes]
set -e
cd "$(dirname "$0")/../.."
T=${1:-target}
C=${2:-$T/classes}
mkdir -p "$T/native/jni"
javac -nowarn --release 8 -implicit:none -cp "$C" -h "$T/native/jni" -d "$T/native/jni" src/main/java/zenderen/MaskImporter.java 2>&1 | grep -v '^Note:' || true
J=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
gcc -shared -fPIC -O2 -Wall -I"$J/include" -I"$J/include/linux" -I"$T/native/jni" -o "$T/native/libprfimportdll.so" stubs/prfimport/prfimportdll.c
