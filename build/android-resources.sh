#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars (their classes into target/classes, the
# test-scope ones into target/test-classes), then has Debian's aapt generate R for the app and each
# library package and build target/resources.ap_, the resource apk that Robolectric reads.
# Usage: android-resources.sh PATH_TO_JAR_TOOL (run from the project's folder).
set -eu
jar=$1
target=$PWD/target
rm -rf "$target/aars/unpacked" "$target/generated-sources/r"
mkdir -p "$target/aars/unpacked" "$target/generated-sources/r" "$target/classes" "$target/test-classes"
res=(-S src/main/res)
packages=()
for scope in main test; do
  classes=$target/classes
  [ "$scope" = test ] && classes=$target/test-classes
  for aar in "$target/aars/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    dir=$target/aars/unpacked/$(basename "$aar" .aar)
    mkdir -p "$dir"
    (cd "$dir" && "$jar" xf "$aar")
    for lib in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$lib" ] && (cd "$classes" && "$jar" xf "$lib")
    done
    if [ "$scope" = main ] && [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
      res+=(-S "$dir/res")
      package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
      [[ " ${packages[*]-} " == *" $package "* ]] || packages+=("$package")
    fi
  done
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
  --extra-packages "$extra" -F "$target/resources.ap_" "${res[@]}" -A src/main/assets
