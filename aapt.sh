#!/usr/bin/env bash
# Build step (run by maven-antrun-plugin in target/): unpacks the AARs that
# maven-dependency-plugin copied to aars/, puts their classes into classes/, and compiles the
# app's and the AARs' resources with Debian's aapt (v1) into the resource APK, writing the R
# classes into r/.  Usage: aapt.sh <framework-res.apk> <project dir> <resource apk>
set -e
framework=$1 project=$2 apk=$3
rm -rf aar r
mkdir -p aar r classes
res=() pkgs=()
for f in aars/*.aar; do
  d=aar/$(basename "$f" .aar)
  mkdir -p "$d"
  unzip -qo "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d classes -x 'META-INF/*'
  done
  if [ -d "$d/res" ]; then
    # aapt v1 does not read aapt2's <id name="x"/> shorthand.
    sed -i 's/<id name=/<item type="id" name=/' "$d"/res/values*/*.xml 2>/dev/null || true
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
aapt package -f -m --auto-add-overlay -I "$framework" -M "$project/src/main/AndroidManifest.xml" \
  -S "$project/src/main/res" "${res[@]}" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J r -F "$apk"
