#!/bin/sh
# Builds the licence-server stand-in (see clljni.c) with gcc into the folder $1, with the JDK's
# JNI headers from $2: libclljni.so and the five other libraries that CLL loads, which are empty.
# FnpCommsSoap is built under both names: FnpCommsSoap.so as CLL takes it from the jar,
# libFnpCommsSoap.so as System.loadLibrary finds it on java.library.path.
set -e
out=$1
jdk=$2
here=$(dirname "$0")
mkdir -p "$out"
gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" -o "$out/libclljni.so" "$here/clljni.c"
for lib in libcll_app_libFNP libcll_app libcll_svr_libFNP libcll_svr libFnpCommsSoap; do
	gcc -shared -fPIC -o "$out/$lib.so" -x c /dev/null
done
cp "$out/libFnpCommsSoap.so" "$out/FnpCommsSoap.so"
