#!/usr/bin/env bash
# Makes R (com.dw.btime.R, com.dw.btime.lib_monitor.R and the R of each AAR's package) with Debian's aapt
# from src/main/AndroidManifest.xml, src/main/res and each AAR's res/, and packs the resources that
# Robolectric loads (target/res.apk, named in test_config.properties).
set -euo pipefail
app=$1      # build/app
target=$2   # build/app/target
root=$(cd "$app/../.." && pwd)
aars="$root/build/support/target/aar"
packages=com.dw.btime.lib_monitor
res_args=()
[ -d "$root/src/main/res" ] && res_args+=(-S "$root/src/main/res")
for dir in "$aars"/*/; do
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages="$packages:$pkg"
  fi
done
assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$root/src/main/AndroidManifest.xml" "${res_args[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$packages" \
  -J "$target/generated-sources/r" -F "$target/res.apk"
# The project's own Manifest class stands in src/main/java: keep that one.
rm -f "$target/generated-sources/r/com/dw/btime/Manifest.java"
