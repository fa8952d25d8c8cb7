#!/usr/bin/env bash
# Puts the AARs that maven-dependency-plugin copied to target/aar on Maven's class paths, and
# compiles src/main/res with them by Debian's aapt into R classes and target/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")/.."
t=$PWD/target
rm -rf "$t/aar/x" "$t/generated-sources/r" "$t/generated-res"
mkdir -p "$t/aar/x" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r" "$t/generated-res/values"

res=() packages=(com.appodeal.ads)
for kind in main support test; do
    out=$t/classes; [ $kind = test ] && out=$t/test-classes
    for aar in "$t/aar/$kind"/*.aar; do
        d=$t/aar/x/$(basename "$aar" .aar)
        unzip -qo "$aar" -d "$d"
        for jar in "$d"/classes.jar "$d"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
        done
        [ $kind = test ] && continue
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
        # The old support library's resources clash with their androidx twins: only its R classes are kept.
        [ $kind = main ] && [ -d "$d/res" ] || continue
        # aapt v1 knows API 29: resources for API 30 and later name attributes it can't link.
        rm -rf "$d"/res/*-v3[0-9]*
        # Nor does it read the short form <id name="x"/>, or a format given again to a framework attribute.
        sed -i -e 's/<id name=/<item type="id" name=/g' -e 's/<attr format="[a-z|]*" name="android:/<attr name="android:/g' \
            "$d"/res/values/values.xml 2>/dev/null || true
        res+=(-S "$d/res")
    done
done

# Each id of the libraries declared once, so that a layout may name an id declared further on.
{
    echo '<resources>'
    cat "$t"/aar/x/*/R.txt 2>/dev/null | awk '$1 == "int" && $2 == "id" { print "  <item type=\"id\" name=\"" $3 "\"/>" }' | sort -u
    echo '</resources>'
} > "$t/generated-res/values/ids.xml"

aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res[@]}" -S "$t/generated-res" \
    -J "$t/generated-sources/r" -F "$t/resources.ap_" \
    --extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.obmeno.freeappsnow
PROPS
