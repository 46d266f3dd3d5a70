#!/bin/bash
# Build-time Android resource step, run by Maven (exec-maven-plugin) in generate-sources.
#   1. unpack the AARs that maven-dependency-plugin copied to target/aar
#   2. put their classes.jar (and libs/*.jar) contents into target/classes, so javac and surefire see them
#   3. rewrite the AAR res/ folders for Debian's aapt v1 (tools/prep_aar_res.py)
#   4. aapt package: app res + AAR res -> target/resources.ap_, app R.java, merged R.txt
#   5. R.java for each AAR package from its R.txt (tools/gen_lib_r.py)
# usage: android-res.sh <basedir> <build-dir> <app-package>
set -euo pipefail
base=$1; build=$2; pkg=$3
fw=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$fw" ] || { echo "$fw missing: apt-get install android-framework-res" >&2; exit 1; }

ex=$build/aar-unpacked; res=$build/aar-res; gen=$build/generated-sources/r
rm -rf "$ex" "$res" "$gen"; mkdir -p "$ex" "$res" "$gen" "$build/classes"

for f in "$build"/aar/*.aar; do
  n=$(basename "$f" .aar); mkdir -p "$ex/$n"; unzip -q -o "$f" -d "$ex/$n"
  [ -f "$ex/$n/classes.jar" ] && unzip -q -o "$ex/$n/classes.jar" -d "$build/classes"
  for j in "$ex/$n"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$build/classes"; done
done

log=$build/android-res.log
python3 "$base/tools/prep_aar_res.py" "$ex" "$res" 29 "$fw" > "$log"

# -S order: the app first (first match wins), then material and appcompat ahead of the rest
S=(-S "$base/src/main/res")
for d in "$res"/*material*/res "$res"/*appcompat*/res "$res"/*/res; do
  [ -d "$d" ] || continue
  case " ${S[*]} " in *" $d "*) ;; *) S+=(-S "$d");; esac
done
A=()
[ -d "$base/src/main/assets" ] && A=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" "${S[@]}" "${A[@]}" \
  -I "$fw" -J "$gen" --output-text-symbols "$build" -F "$build/resources.ap_" >> "$log" 2>&1 \
  || { cat "$log" >&2; exit 1; }

python3 "$base/tools/gen_lib_r.py" "$build/R.txt" "$ex" "$gen" "$pkg" >> "$log"
