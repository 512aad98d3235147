#!/usr/bin/env bash
# Android resources and AARs for a plain Maven build (no Gradle, no Android SDK).
#  1. unpacks every AAR that maven-dependency-plugin copied to target/aar-files/{main,all}
#     into target/aar/<name>/ ; classes.jar + libs/*.jar go to target/classes (main)
#     or target/test-classes (test), so javac, kotlinc and surefire see them;
#  2. runs Debian's aapt (v1) on src/main/res + every AAR's res/, writing R.java for the
#     app package and every AAR package that has resources (--extra-packages) to
#     target/generated-sources/r and the compiled resource apk target/resources.ap_
#     that Robolectric loads (see src/test/resources-filtered/com/android/tools/test_config.properties);
#  3. stages src/main/java less the files listed in build/not-built.txt into target/staged-src,
#     the source root that kotlinc and javac compile.
# Usage: android-res.sh <project.basedir> <project.build.directory> <java.home>
# Needs: apt-get install -y aapt android-framework-res   (unzip is used when present)
set -euo pipefail
base="$1"; target="$2"; javahome="${3:-${JAVA_HOME:-}}"
aapt="${AAPT:-aapt}"
framework="${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}"
command -v "$aapt" >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$framework" ] || { echo "$framework missing: apt-get install -y android-framework-res" >&2; exit 1; }

# unzip_to <zip> <dir>  (unzip if installed, else the JDK's jar tool)
unzip_to() {
  mkdir -p "$2"
  if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"
  else (cd "$2" && "$javahome/bin/jar" xf "$1"); fi
}

shopt -s nullglob
staged="$target/staged-src"
rm -rf "$staged"; mkdir -p "$staged"
(cd "$base/src/main/java" && find . -type f \( -name '*.kt' -o -name '*.java' \) | sed 's#^\./##' | sort) \
  | grep -vxF -f <(grep -v '^#' "$base/build/not-built.txt" | sed '/^$/d') \
  | tar -C "$base/src/main/java" -cf - -T - | tar -C "$staged" -xf -
# start from empty class and kapt folders, so no class of a file now left out survives from an earlier build
rm -rf "$target/aar" "$target/classes" "$target/kapt-classes" "$target/kaptStubs" "$target/generated-sources/kapt"
mkdir -p "$target/aar" "$target/classes" "$target/test-classes"
for f in "$target"/aar-files/all/*.aar; do
  name=$(basename "$f" .aar)
  if [ -f "$target/aar-files/main/$name.aar" ]; then scope=main; dest="$target/classes"
  else scope=test; dest="$target/test-classes"; fi          # test-scope AARs, e.g. androidx.test:monitor
  lib="$target/aar/$scope/$name"
  unzip_to "$f" "$lib"
  for j in "$lib/classes.jar" "$lib"/libs/*.jar; do
    [ -f "$j" ] && unzip_to "$j" "$dest"
  done
done
rm -rf "$target/classes/META-INF" "$target/test-classes/META-INF"

# aapt v1 compatibility: AAR values were written for aapt2, which also accepts
#  <id name="x"/> (aapt v1 wants <item type="id" name="x"/>) and a format on a redeclared android: attr.
for x in $(grep -lE '<id |<attr [^>]*name="android:' "$target"/aar/main/*/res/values*/*.xml 2>/dev/null || true); do
  sed -i -E -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
            -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
            -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g' "$x"
done

# aapt v1 rejects a forward @id/x reference to an id that a later line of the same layout
# declares with @+id/x; declare every id that the AARs' R.txt list in one extra values file.
ids="$target/aar/ids/res/values"
mkdir -p "$ids"
{ echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
  cat "$target"/aar/main/*/R.txt 2>/dev/null | awk '$2=="id"{print $3}' | sort -u | sed 's#.*#  <item type="id" name="&"/>#'
  echo '</resources>'; } > "$ids/aar_ids.xml"

gen="$target/generated-sources/r"
rm -rf "$gen"; mkdir -p "$gen"
args=(-S "$base/src/main/res")     # first -S wins: app resources override libraries
pkgs=()
for lib in "$target"/aar/main/*/; do
  lib="${lib%/}"
  [ -d "$lib/res" ] || continue
  args+=(-S "$lib/res")
  if [ -s "$lib/R.txt" ]; then       # library code references its own R only if it has resources
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$lib/AndroidManifest.xml" | head -n1)
    [ -n "$pkg" ] && pkgs+=("$pkg")
  fi
done
args+=(-S "$target/aar/ids/res")
extra=()
[ ${#pkgs[@]} -gt 0 ] && extra=(--extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)")
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")

"$aapt" package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -I "$framework" \
  "${args[@]}" "${assets[@]}" "${extra[@]}" \
  -J "$gen" \
  -F "$target/resources.ap_"
rm -rf "$target/aar-files"   # copy-dependencies never deletes: drop AARs of old versions before the next build
echo "android-res: $(ls "$target"/aar/main | wc -l) main AARs, $(ls "$target"/aar/test 2>/dev/null | wc -l) test AARs, $(find "$gen" -name R.java | wc -l) R.java, $target/resources.ap_"
