#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar-all (those also in target/aar-main belong to the
# app, the rest to the tests), puts their classes on the class path, merges their assets with the
# app's and compiles src/main/res with their res into R classes and target/resources.ap_
# (Debian's aapt against Debian's framework-res.apk). ANDROID_TARGET names another output folder.
set -euo pipefail
cd "$(dirname "$0")/../.."
AARS=$(pwd)/target
T=${ANDROID_TARGET:-$(pwd)/target}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$T/assets" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/assets" "$T/generated-sources/r" "$T/classes" "$T/test-classes"
res_args=()
packages=()
for aar in "$AARS"/aar-all/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aar/$name"
  mkdir -p "$dir"
  (cd "$dir" && jar xf "$aar")
  if [ -f "$AARS/aar-main/$name.aar" ]; then dest="$T/classes"; main=1; else dest="$T/test-classes"; main=0; fi
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] || continue
    (cd "$dest" && jar xf "$jar")
  done
  rm -rf "$dest/META-INF"
  [ "$main" = 1 ] || continue
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
  if [ -d "$dir/assets" ]; then cp -r "$dir/assets/." "$T/assets/"; fi
done
if [ -d src/main/assets ]; then cp -r src/main/assets/. "$T/assets/"; fi
packages+=(com.symetix.neoapplib)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -A "$T/assets" -I "$FRAMEWORK" -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "$extra"
