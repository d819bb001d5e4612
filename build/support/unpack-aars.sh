#!/usr/bin/env bash
# Unpacks each AAR copied to $1/aar-files: its res/ and manifest stay in $1/aar/<name>/ for aapt,
# its classes (classes.jar and libs/*.jar) go into $1/classes, the jar of this module.
set -euo pipefail
target=$1
rm -rf "$target/aar"
mkdir -p "$target/aar" "$target/classes"
for aar in "$target"/aar-files/*.aar; do
  name=$(basename "$aar" .aar)
  mkdir -p "$target/aar/$name"
  unzip -q -o "$aar" -d "$target/aar/$name" 'classes.jar' 'libs/*' 'res/*' 'AndroidManifest.xml' 'R.txt' 2>/dev/null || true
  for jar in "$target/aar/$name"/classes.jar "$target/aar/$name"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -x "META-INF/*" -d "$target/classes" || [ $? -eq 11 ]; fi
  done
done
exit 0
