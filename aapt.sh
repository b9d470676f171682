#!/usr/bin/env bash
# Run by Maven (pom.xml) before compiling: unpacks the classes of the AARs that the dependency
# plugin listed in target/aars.txt into target/classes, and has Debian's aapt make R for the app
# and each library package, and the resource package that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")"
mkdir -p target/aars target/classes target/generated-sources/r target/test-classes/com/android/tools
res=()
paquetes=()
for aar in $(tr ':' ' ' < target/aars.txt); do
  dir=target/aars/$(basename "$aar" .aar)
  if [ ! -d "$dir" ]; then
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -q -o "$jar" -d target/classes -x 'META-INF/*'; fi
    done
  fi
  if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
  paquetes+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J target/generated-sources/r -F target/resources.ap_ \
  --extra-packages "$(printf '%s\n' "${paquetes[@]}" | sort -u | paste -sd:)"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=es.solbedex.generador_de_excusas\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/target/resources.ap_" \
  > target/test-classes/com/android/tools/test_config.properties
