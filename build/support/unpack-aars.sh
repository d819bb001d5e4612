#!/usr/bin/env bash
# Unpacks each AAR copied to $1/aar-files: its res/ and manifest stay in $1/aar/<name>/ for aapt,
# its classes (classes.jar and libs/*.jar) go into $1/classes, the jar of this module.
set -euo pipefail
target=$1
rm -rf "$target/aar"
mkdir -p "$target/aar" "$target/classes"
# React Native's Android library is served inside the npm package react-native (android/ holds its AAR).
rn=0.59.10
if [ ! -f "$target/aar-files/react-native-$rn.aar" ]; then
  (cd "$target" && npm pack --silent "react-native@$rn" > /dev/null)
  tar -xzf "$target/react-native-$rn.tgz" -C "$target" \
    "package/android/com/facebook/react/react-native/$rn/react-native-$rn.aar"
  mv "$target/package/android/com/facebook/react/react-native/$rn/react-native-$rn.aar" "$target/aar-files/"
  rm -rf "$target/package" "$target/react-native-$rn.tgz"
fi
for aar in "$target"/aar-files/*.aar; do
  name=$(basename "$aar" .aar)
  mkdir -p "$target/aar/$name"
  unzip -q -o "$aar" -d "$target/aar/$name" 'classes.jar' 'libs/*' 'res/*' 'AndroidManifest.xml' 'R.txt' 2>/dev/null || true
  for jar in "$target/aar/$name"/classes.jar "$target/aar/$name"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -x "META-INF/*" -d "$target/classes" || [ $? -eq 11 ]; fi
  done
done
exit 0
