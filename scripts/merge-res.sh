#!/bin/bash
# Unpacks the AAR dependencies (classes into target/classes, since javac cannot read AARs) and
# runs Debian's aapt over the app's and the libraries' resources: R.java for every package and the
# binary resource table that Robolectric loads.
set -e
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/aar $T/classes $T/generated-sources/r
RES=()
PKGS=()
for a in $T/aars/*.aar; do
  name=$(basename "$a" .aar)
  dir=$T/aar/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    (cd "$dir" && jar xf "../../../$a")
  fi
  if [ -f "$dir/classes.jar" ]; then
    (cd $T/classes && jar xf "../../$dir/classes.jar")
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    RES+=(-S "$dir/res")
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && PKGS+=("$pkg")
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
mkdir -p src/main/assets
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r \
  -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" \
  --extra-packages "$EXTRA" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_
