#!/usr/bin/env bash
# Runs in Maven's generate-sources phase (exec-maven-plugin): unpacks the AARs that
# maven-dependency-plugin copied to target/aar, links their res/ and src/main/res with Debian's aapt
# (version 1, against Debian's framework-res.apk), compiles the R classes of the app and of every
# library, and writes the configuration that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar/x" "$T/aar/res" "$T/r" && mkdir -p "$T/aar/x" "$T/aar/res" "$T/r/src" "$T/r/txt" "$T/classes" "$T/test-classes"

resdirs=()
for aar in "$T"/aar/test/*.aar; do
  name=$(basename "$aar" .aar)
  x="$T/aar/x/$name"
  unzip -qo "$aar" -d "$x"
  # Test-only AARs (androidx.test:monitor) go to the test classes, the others to the main classes.
  out="$T/classes"; [ -f "$T/aar/main/$name.aar" ] || out="$T/test-classes"
  for jar in "$x"/classes.jar "$x"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$out"; done
  [ "$out" = "$T/classes" ] || continue
  if [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then
    # Debian's aapt 1 rejects a few forms in library resources; a staged copy is mended for it.
    cp -r "$x/res" "$T/aar/res/$name"
    find "$T/aar/res/$name" -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[^/]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' \
      -e 's#"@id/#"@+id/#g' {} +
    resdirs+=(-S "$T/aar/res/$name")
  fi
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${resdirs[@]}" \
  -I "$FRAMEWORK" -J "$T/r/src" --output-text-symbols "$T/r/txt" -F "$T/resources.ap_"

# Each library that reads its own R gets one with the final ids, made from its R.txt.
for x in "$T"/aar/x/*/; do
  [ -s "$x/R.txt" ] && [ -f "$T/aar/main/$(basename "$x").aar" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -n 1)
  dir="$T/r/src/${pkg//.//}"
  [ -f "$dir/R.java" ] && continue
  mkdir -p "$dir"
  awk 'NR == FNR { v[$2 " " $3] = $0; next } ($2 " " $3) in v { print v[$2 " " $3] }' "$T/r/txt/R.txt" "$x/R.txt" |
    sort -s -k2,2 | awk -v pkg="$pkg" '
      BEGIN { print "package " pkg ";\npublic final class R {" }
      $2 != cur { if (cur != "") print "}"; cur = $2; print "public static final class " cur " {" }
      { val = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", val)
        print "public static final " $1 " " $3 " = " val ";" }
      END { if (cur != "") print "}"; print "}" }' > "$dir/R.java"
done
find "$T/r/src" -name R.java > "$T/r/sources.txt"
javac -nowarn -encoding UTF-8 -d "$T/classes" @"$T/r/sources.txt"

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.zalvoria.dawoodonlinepk
PROPS
