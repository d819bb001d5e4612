#!/usr/bin/env bash
# Builds each C stand-in stubs/native/lib<name>.c into $1/lib<name>.so for the machine (x86 or Arm).
set -euo pipefail
out=$1
here=$(cd "$(dirname "$0")" && pwd)
java_home=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
mkdir -p "$out"
for src in "$here"/*.c; do
  [ -f "$src" ] || continue
  gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" -o "$out/$(basename "$src" .c).so" "$src"
done
