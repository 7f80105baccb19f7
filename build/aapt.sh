#!/bin/bash
# Called by exec-maven-plugin in generate-sources (see pom.xml), after maven-dependency-plugin
# copied every AAR to $AAR_DIR-files/ (test-scope ones to $TEST_AAR_DIR-files/).
#  0. unpack each AAR to $AAR_DIR/<groupId>.<artifactId>-<version>/ (test scope: $TEST_AAR_DIR/...)
#  1. AAR classes.jar (+ libs/*.jar) -> $CLASSES_DIR / $TEST_CLASSES_DIR, so kotlinc/javac/surefire see them
#  2. make the aapt2-era library resources digestible for aapt v1
#  3. aapt package: app res first (wins), then every library res dir as auto-added overlay;
#     -I framework-res.apk (API 29) plus, if FRAMEWORK_EXT=true, -I a generated extension with
#     the public resources of the android-all SDK that API 29 lacks (build/framework-ext.sh)
#  4. keep the library R classes, drop the app's R.java (the project commits its own)
set -euo pipefail
: "${AAPT:=aapt}" "${FRAMEWORK_RES:=/usr/share/android-framework-res/framework-res.apk}"
for v in APP_PACKAGE MANIFEST APP_RES AAR_DIR TEST_AAR_DIR CLASSES_DIR TEST_CLASSES_DIR GEN_DIR RESOURCE_APK; do
  [ -n "${!v:-}" ] || { echo "aapt.sh: $v not set" >&2; exit 2; }
done
command -v "$AAPT" >/dev/null || { echo "aapt.sh: '$AAPT' not found: apt-get install aapt android-framework-res" >&2; exit 2; }
[ -f "$FRAMEWORK_RES" ] || { echo "aapt.sh: $FRAMEWORK_RES missing: apt-get install android-framework-res" >&2; exit 2; }

# --- 0. unpack (jar xf: the JDK's unzip; AARs are zip files) --------------------------------------
unpack_aars() { # $1 = dir to unpack into; AARs come from "$1-files"
  [ -d "$1-files" ] || return 0
  local aar name
  for aar in "$1-files"/*.aar; do
    [ -f "$aar" ] || continue
    name=$(basename "$aar" .aar)
    [ -f "$1/$name/.unpacked" ] && [ "$1/$name/.unpacked" -nt "$aar" ] && continue
    rm -rf "${1:?}/$name"; mkdir -p "$1/$name"
    (cd "$1/$name" && jar xf "$aar") && touch "$1/$name/.unpacked"
  done
}
unpack_aars "$AAR_DIR"
unpack_aars "$TEST_AAR_DIR"

# --- 1. classes ------------------------------------------------------------------------------
extract_classes() { # $1 = dir of unpacked AARs, $2 = destination class dir
  [ -d "$1" ] || return 0
  mkdir -p "$2"
  local jar
  for jar in "$1"/*/classes.jar "$1"/*/libs/*.jar; do
    [ -f "$jar" ] || continue
    (cd "$2" && jar xf "$jar")
  done
  rm -f "$2/META-INF/MANIFEST.MF"
}
extract_classes "$AAR_DIR" "$CLASSES_DIR"
extract_classes "$TEST_AAR_DIR" "$TEST_CLASSES_DIR"

# --- 2. aapt2 -> aapt1 resource fix-ups (idempotent, in the unpacked copies only) -------------
libres=()
for d in "$AAR_DIR"/*/res; do [ -d "$d" ] && libres+=("$d"); done
if [ ${#libres[@]} -gt 0 ]; then
  # <id name="x"/> (aapt2 short form) -> <item type="id" name="x"/>;
  # <attr name="android:foo" format="..."/> inside declare-styleable: aapt1 refuses to re-declare a format
  find "${libres[@]}" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r perl -0pi -e '
    s{<id\s+name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
    s{<id\s+name="([^"]+)"\s*>\s*</id>}{<item type="id" name="$1"/>}g;
    s{<attr\s+format="[^"]*"\s+name="(android:[^"]+)"}{<attr name="$1"}g;
    s{<attr\s+name="(android:[^"]+)"\s+format="[^"]*"}{<attr name="$1"}g;
    s{<dimen\s+name="([^"]+)"\s*>\s*([-0-9.]+%p?)\s*</dimen>}{<item type="dimen" name="$1" format="fraction">$2</item>}g;'
  # aapt2 accepts a forward "@id/x" to an id first created by "@+id/x" elsewhere; aapt1 does not
  find "${libres[@]}" -name '*.xml' -not -path '*/values*' -print0 | xargs -0 -r perl -pi -e 's{"\@id/}{"\@+id/}g'
  # aapt2 <macro name="m">value</macro> / "@macro/m" (material >= 1.6): inline the value
  perl "$(dirname "$0")/macros.pl" "${libres[@]}"
fi

# --- 3. aapt -----------------------------------------------------------------------------------
# R classes for every library package whose code may read R (its AAR has a non-empty R.txt)
pkgs=()
for m in "$AAR_DIR"/*/AndroidManifest.xml; do
  [ -s "$(dirname "$m")/R.txt" ] || continue
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$m" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

rm -rf "$GEN_DIR"; mkdir -p "$GEN_DIR" "$(dirname "$RESOURCE_APK")"
cmd=("$AAPT" package -f -m --auto-add-overlay -M "$MANIFEST")
if [ "${FRAMEWORK_EXT:-false}" = true ]; then
  [ -f "${ANDROID_ALL_JAR:-}" ] || { echo "aapt.sh: FRAMEWORK_EXT needs ANDROID_ALL_JAR" >&2; exit 2; }
  ext="$(dirname "$RESOURCE_APK")/framework-ext.apk"
  [ -f "$ext" ] || bash "$(dirname "$0")/framework-ext.sh" "$ANDROID_ALL_JAR" "$FRAMEWORK_RES" "$ext"
  cmd+=(-I "$ext")   # must come before framework-res.apk, see framework-ext.sh
fi
cmd+=(-I "$FRAMEWORK_RES" -S "$APP_RES" -S "$(dirname "$APP_RES")/res-pangle")   # res-pangle: the content SDK stand-in's resources
[ -d "${APP_ASSETS:-}" ] && cmd+=(-A "$APP_ASSETS")   # assets go inside the resource apk (Robolectric reads them there)
for d in "${libres[@]}"; do cmd+=(-S "$d"); done
cmd+=(-J "$GEN_DIR" --output-text-symbols "$(dirname "$RESOURCE_APK")")
[ -n "$extra" ] && cmd+=(--extra-packages "$extra")
cmd+=(-F "$RESOURCE_APK")
printf '%q ' "${cmd[@]}" > "$(dirname "$RESOURCE_APK")/aapt-command.txt"
# two packages with id 0x01 make libandroidfw warn about differing entry counts: harmless, hidden
log="$(dirname "$RESOURCE_APK")/aapt.log"
set +e; "${cmd[@]}" > "$log" 2>&1; rc=$?; set -e
grep -v -E 'ResTable_typeSpec entry count inconsistent|is beyond type entryCount' "$log" >&2 || true
[ $rc -eq 0 ] || { echo "aapt.sh: aapt failed ($rc), command in $(dirname "$RESOURCE_APK")/aapt-command.txt" >&2; exit $rc; }

# --- 4. the app's own R.java is committed in src/main/java: drop aapt's copy --------------------
rm -f "$GEN_DIR/${APP_PACKAGE//.//}/R.java"
echo "aapt.sh: $(ls "$AAR_DIR" | wc -l) AARs, ${#libres[@]} res dirs, $(find "$GEN_DIR" -name R.java | wc -l) library R classes -> $RESOURCE_APK"
