#!/usr/bin/env bash
# Puts the libraries' AARs on the class paths and makes R and the resource package with aapt.
# Run by Maven (generate-sources) from the project's root; $1 is the framework-res.apk to link to.
set -euo pipefail
framework=$1
t=target
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r" "$t/aar"

# unpack AAR $1 into folder $3 and put its classes into $2
unpack() {
  local dir="$3/$(basename "$1" .aar)"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$1" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] || continue
      unzip -qo "$jar" -x 'META-INF/*' -d "$2" || [ $? -eq 11 ]
    done
  fi
}
for a in "$t"/aars/*.aar; do unpack "$a" "$t/classes" "$t/aar"; done
for a in "$t"/test-aars/*.aar; do [ -f "$a" ] && unpack "$a" "$t/test-classes" "$t/aar-test"; done

# the app's res first, then material's and appcompat's, then every other library's
res=(-S src/main/res)
packages=()
first=("$t"/aar/material-* "$t"/aar/appcompat-1*)
for d in "${first[@]}" $(ls -d "$t"/aar/* | grep -v -e '/material-' -e '/appcompat-1'); do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" "${res[@]}" \
  -J "$t/generated-sources/r" --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$t/resources.ap_"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=belsavo.pages.storefood
PROPS
