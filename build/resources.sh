#!/usr/bin/env bash
# Android build steps that Maven has no plugin for here, run by pom.xml at generate-sources:
# 1. each AAR (copied to target/aar by Maven) is unpacked and gives its classes.jar to
#    target/classes and its res/ to aapt;
# 2. aapt 1 makes R.java for the app and every library package, and the resource table
#    (target/resources.ap_) that Robolectric reads;
# 3. Robolectric's test_config.properties points at the manifest, resources and assets.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
gen=$target/generated-sources/aapt
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$gen" "$target/aar-res"
framework=/usr/share/android-framework-res/framework-res.apk

res_args=()
packages=(org.soldalio.base)
for file in "$target"/aar/*.aar; do
    name=$(basename "$file" .aar)
    aar=$target/aar/$name
    [ -d "$aar" ] || unzip -qo "$file" -d "$aar"
    # monitor's classes.jar (a test dependency) goes on surefire's classpath as it is.
    [[ $name != monitor-* ]] && [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d "$target/classes"
    if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
        # aapt 1 rejects <id name="x"/> in values, which three AARs use: copy and rewrite them.
        rm -rf "$target/aar-res/$name"
        cp -r "$aar/res" "$target/aar-res/$name"
        grep -rl '<id name=' "$target/aar-res/$name" | xargs -r sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' || true
        res_args+=(-S "$target/aar-res/$name")
    fi
    if [ -f "$aar/AndroidManifest.xml" ]; then
        packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
    fi
done

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
    -I "$framework" -J "$gen" -F "$target/resources.ap_" --extra-packages "$extra"

root=$(pwd)
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$root/$target/resources.ap_
android_merged_assets=$root/src/main/assets
android_custom_package=ch.clientcard.android
PROPS
