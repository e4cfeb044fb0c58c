#!/bin/bash
# Links src/main/res + the res/ of every unpacked AAR with Debian's aapt against
# framework-res.apk; writes R.java for the app and every library package, the
# resources apk for Robolectric, and Robolectric's test_config.properties.
# usage: aapt-link.sh <basedir> <build dir>
set -euo pipefail
base=$1; out=$2
aars=$out/aars
classes=$out/classes
gen=$out/generated-sources/r
apk=$out/resources.ap_
fw=${AAPT_FRAMEWORK:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$fw" ] || { echo "$fw missing: apt-get install -y android-framework-res" >&2; exit 1; }
# unzip each AAR once into target/aars/<file name>/, its jars into target/classes
mkdir -p "$aars" "$classes"
for f in "$out"/aar-files/*.aar; do
  d=$aars/$(basename "$f" .aar)
  [ -f "$d/.done" ] && [ "$d/.done" -nt "$f" ] && continue
  rm -rf "$d"; mkdir -p "$d"
  unzip -q -o "$f" 'classes.jar' 'libs/*' 'res/*' 'AndroidManifest.xml' 'R.txt' 'assets/*' -d "$d" 2>/dev/null || [ $? -eq 11 ]
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d "$classes"; fi
  done
  # aapt (v1) does not read some aapt2-era syntax found in AAR values: rewrite it
  if [ -d "$d/res" ]; then
    find "$d/res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g'
  fi
  touch "$d/.done"
done
# relink only when an input changed (keeps javac from recompiling R.java every build)
stamp=$out/aapt.stamp
if [ -f "$stamp" ] && [ -f "$apk" ] && [ -d "$gen" ] && \
   [ -z "$(find "$base/src/main/res" "$base/src/main/AndroidManifest.xml" "$out/aar-files" "$0" \
            $( [ -d "$base/src/main/assets" ] && echo "$base/src/main/assets" ) -newer "$stamp" 2>/dev/null | head -1)" ]; then
  exit 0
fi
app_pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$base/src/main/AndroidManifest.xml" | head -1)

res_args=(); pkgs=()
for d in "$aars"/*/; do
  [ -f "$d/AndroidManifest.xml" ] || continue
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && [ "$p" != "$app_pkg" ] && pkgs+=("$p")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "${d%/}/res"); fi
done
# aapt (v1) rejects a forward "@id/x" (AAPT2 accepts it): declare every referenced id once
ids=$out/aapt-ids/res/values
mkdir -p "$ids"
{ echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
  grep -rhoE '"@id/[A-Za-z0-9_.]+"' "$base/src/main/res" "$aars"/*/res 2>/dev/null | sed -E 's/"@id\/([^"]*)"/\1/' | sort -u \
    | sed -E 's#.*#  <item type="id" name="&"/>#'
  echo '</resources>'; } > "$ids/aapt_ids.xml"
res_args+=(-S "$out/aapt-ids/res")
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")

rm -rf "$gen"; mkdir -p "$gen"
aapt package -f -m --auto-add-overlay --no-crunch \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" \
  -I "$fw" -J "$gen" --custom-package "$app_pkg" --extra-packages "$extra" \
  -F "$apk" 2>&1 | { grep -v 'nothing matches overlay file' || true; }

cfg=$out/generated-test-resources/robolectric/com/android/tools
mkdir -p "$cfg"
cat > "$cfg/test_config.properties" <<P
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$apk
android_custom_package=$app_pkg
P
touch "$stamp"
