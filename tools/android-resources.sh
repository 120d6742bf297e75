#!/usr/bin/env bash
# Unpacks the AAR libraries onto the class paths and makes R and the resources APK with aapt.
# Run by Maven in generate-sources: android-resources.sh <build dir>
set -e
T=$1
mkdir -p "$T/classes" "$T/test-classes" "$T/tmp" "$T/generated-sources/r" "$T/aar/main" "$T/aar/test"
unpack() {
  for a in "$T"/aars/$1/*.aar; do
    d=$T/aar/$1/$(basename "$a" .aar)
    rm -rf "$d"; unzip -q -o "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      # exit code 11: an empty jar (nothing but its manifest) has nothing to unpack
      if [ -f "$j" ]; then unzip -q -o "$j" -d "$2" -x 'META-INF/*' || [ $? = 11 ]; fi
    done
  done
}
unpack main "$T/classes"
unpack test "$T/test-classes"
args=(); pkgs=()
for d in "$T"/aar/main/*; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then args+=(-S "$d/res"); fi
  if [ -d "$d/assets" ]; then args+=(-A "$d/assets"); fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -n "$p" ]; then pkgs+=("$p"); fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
