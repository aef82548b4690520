#!/usr/bin/env bash
# Run by Maven in generate-sources: puts the AARs' classes on the class path, builds R and the
# resource apk with Debian's aapt, and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")"
target=target
rm -rf "$target/aars" "$target/generated-sources/r"
mkdir -p "$target/aars" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

n=0
unpack() { # $1: file with the AARs' paths, $2: where their classes go
    local aar dir jar
    for aar in $(tr ':' ' ' < "$1"); do
        n=$((n + 1))
        dir="$target/aars/$n-$(basename "$aar" .aar)"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ ! -f "$jar" ] || unzip -qq -o "$jar" -d "$2"
        done
    done
}
unpack "$target/aars-main.txt" "$target/classes"
unpack "$target/aars-test.txt" "$target/test-classes"

res() { # the res folder of the AAR whose file name starts with $1
    local dir
    for dir in "$target"/aars/*-"$1"-[0-9]*; do echo "-S $dir/res"; return; done
}
packages=com.pririro.book:android.support.v7.appcompat:android.support.compat:android.support.v7.recyclerview
packages=$packages:android.support.coordinatorlayout:android.support.design:android.support.transition
packages=$packages:android.support.v7.cardview:com.bumptech.glide
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res \
    $(res design) $(res appcompat-v7) $(res recyclerview-v7) $(res coordinatorlayout) $(res transition) \
    $(res support-compat) $(res glide) $(res cardview-v7) \
    -A src/main/assets -J "$target/generated-sources/r" -F "$target/resources.ap_" \
    --extra-packages "$packages"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$target/resources.ap_
android_custom_package=com.pririro.book4inapp
PROPS
