#!/usr/bin/env bash
# Android build step, run by exec-maven-plugin in generate-sources (arg 1 = Maven's target dir).
#  1. unzips the AARs that maven-dependency-plugin copied to target/aar/main and target/aar/test
#  2. puts each AAR's classes.jar (+ libs/*.jar) on the class path by extracting it into
#     target/classes (main AARs) or target/test-classes (test-only AARs, e.g. androidx.test:monitor)
#  3. runs Debian's aapt (v1) over the app's res + every main AAR's res, giving
#     - R.java for the app package, for APP_EXTRA_PACKAGES and for every library package
#       (--extra-packages), in target/generated-sources/aapt
#     - the compiled resources target/aapt/resources.ap_ that Robolectric loads
#       (see src/test/resources/com/android/tools/test_config.properties)
set -euo pipefail
T=${1:-target}
APP_EXTRA_PACKAGES="co.alexis.gdwfl"   # the second package that the sources import R from
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
for tool in aapt unzip; do
  command -v $tool >/dev/null || { echo "$tool missing: apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }
done
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }

X=$T/aar/x; GEN=$T/generated-sources/aapt
rm -rf "$X" "$GEN"; mkdir -p "$X" "$GEN" "$T/classes" "$T/test-classes" "$T/aapt"
res=(); pkgs=()
for kind in main test; do
  out=$T/classes; if [ $kind = test ]; then out=$T/test-classes; fi
  for aar in "$T/aar/$kind"/*.aar; do
    if [ ! -e "$aar" ]; then continue; fi
    d=$X/$(basename "$aar" .aar); mkdir -p "$d"; unzip -qo "$aar" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -e "$j" ]; then unzip -qo "$j" -d "$out"; fi
    done
    if [ $kind = test ]; then continue; fi
    if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
    # newer AARs (lifecycle >= 2.3, savedstate >= 1.1, activity >= 1.2, ...) write ids as <id name="x"/>,
    # which aapt v1 rejects ("Found tag id where item is expected"): rewrite to <item type="id" .../>.
    # (a no-op for the default library set)
    if [ -f "$d/res/values/values.xml" ]; then
      sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' "$d/res/values/values.xml"
    fi
    # a library needs an R class of its own if its R.txt lists anything
    if [ -s "$d/R.txt" ]; then
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
  done
done
rm -f "$T/classes/META-INF/MANIFEST.MF" "$T/test-classes/META-INF/MANIFEST.MF"
extra=$(printf '%s\n' ${APP_EXTRA_PACKAGES//:/ } "${pkgs[@]}" | sort -u | paste -sd: -)
assets=(); if [ -d src/main/assets ]; then assets=(-A src/main/assets); fi
# -S order matters: first match wins, so the app's res come first, then the libraries'.
# --auto-add-overlay: each -S after the first is an overlay; without it aapt refuses
#   resources that only a library defines ("appears in overlay but not in the base package").
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" "${assets[@]}" \
  -I "$FRAMEWORK" \
  -J "$GEN" \
  -F "$T/aapt/resources.ap_" \
  --extra-packages "$extra"
