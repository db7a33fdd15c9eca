#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that copy-dependencies left in target/aars
# onto the class paths, then compiles the app's resources with theirs by aapt into R (for the
# app and each library package) and target/resources.ap_, which Robolectric loads.
set -euo pipefail
t=target
for scope in compile runtime test; do
    out=$t/classes
    [ $scope = test ] && out=$t/test-classes
    mkdir -p $out $t/aar
    for aar in $t/aars/$scope/*.aar; do
        [ -e "$aar" ] || continue
        dir=$t/aar/$(basename "$aar" .aar)
        rm -rf "$dir"
        unzip -qo "$aar" -d "$dir"
        rm "$aar"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -e "$jar" ] && unzip -qo "$jar" -d $out
        done
    done
done

res=()
packages=com.lanratix
for dir in $t/aar/*/; do
    [ -s "$dir/R.txt" ] || continue
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    packages=$packages:$package
    case $package in
        android.support.v7.appcompat | android.support.compat) continue ;;
    esac
    [ -d "$dir/res" ] || continue
    # aapt v1 knows no <id name="x"/> in values files.
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    res+=(-S "$dir/res")
done

mkdir -p $t/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${packages#com.lanratix:}" \
    -J $t/generated-sources/r -F $t/resources.ap_

config=$t/test-classes/com/android/tools
mkdir -p $config
cat > $config/test_config.properties <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.lanratix
END
