#!/usr/bin/env bash
# Build step (run by Maven before compiling): unpacks the AARs that Maven copied to target/aar, puts
# their classes on the class path (target/classes) and links the app's resources with theirs by
# Debian's aapt: R classes in target/r (the app's and one per library package), target/resources.apk.
set -e
cd target
rm -rf aar-x r && mkdir -p aar-x classes r
res=(-S ../src/main/res) pkgs=()
for aar in aar/*.aar; do
  dir=aar-x/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d classes
  done
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml"))
done
aapt package -f --auto-add-overlay -M ../src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -m -J r -F resources.apk
