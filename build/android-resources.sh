#!/usr/bin/env bash
# Build step of the pom (generate-sources): puts the classes of the unpacked AARs on the class
# path (target/classes), runs aapt2 over src/main/res and the AARs' res/ to make the R classes and
# the resource apk, and writes the config that points Robolectric at them.
set -euo pipefail
cd "$(dirname "$0")/.."
framework="$1"
out=target
aars=$out/aar
rm -rf $out/flat
mkdir -p $out/classes $out/generated-sources/r $out/flat

res_args=()
packages=(com.tellevan.bleFloodlight com.my.httpapi)
for aar in "$aars"/*.aar; do
    dir=${aar%.aar}
    [ "$dir" -nt "$aar" ] || { rm -rf "$dir"; unzip -qo "$aar" -d "$dir"; }
    [ -f "$dir/classes.jar" ] && unzip -qqo "$dir/classes.jar" -d $out/classes -x 'META-INF/*' 2>/dev/null || true
    for lib in "$dir"/libs/*.jar; do
        [ -f "$lib" ] && unzip -qqo "$lib" -d $out/classes -x 'META-INF/*' 2>/dev/null || true
    done
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] || continue
    aapt2 compile --dir "$dir/res" -o "$out/flat/$(basename "$dir").zip"
    res_args+=(-R "$out/flat/$(basename "$dir").zip")
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    # androidx.cardview keeps the R in the tree, whose ids res/values/public.xml pins.
    case "$package" in androidx.cardview|"") ;; *) packages+=("$package") ;; esac
done

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt2 compile --dir src/main/res -o $out/flat/app.zip
aapt2 link --auto-add-overlay --no-version-vectors \
    --manifest src/main/AndroidManifest.xml "${res_args[@]}" -R $out/flat/app.zip "${assets[@]}" \
    -I "$framework" --java $out/generated-sources/r -o $out/resources.ap_ \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"

mkdir -p $out/classes/com/android/tools
cat > $out/classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$out/resources.ap_
android_custom_package=com.tellevan.ble_floodlight
PROPS
