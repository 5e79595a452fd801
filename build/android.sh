#!/usr/bin/env bash
# Android side of the build, run by Maven at generate-sources (see pom.xml):
# unpacks the AARs, makes R and the resource package with Debian's aapt, writes Robolectric's
# test config, and makes the hosts file and key store that point the code at the back-end stand-in.
# Arguments: the stand-in's loopback address, the key store's password.
set -euo pipefail
cd "$(dirname "$0")/.."
ip=${1:-127.0.0.1}
pass=${2:-changeit}
t=target
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r $t/unpacked $t/backend

# 1. AARs: classes onto the class path, res and package names for aapt
res=() pkgs=()
for aar in $t/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$t/unpacked/$name
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$j" ] && { unzip -qq -o "$j" -d $t/classes -x 'META-INF/*' || [ $? = 11 ]; }
        done
    fi
    # androidx repeats the support library's attributes in other formats: aapt takes only the latter's res
    case $name in androidx.*) ;; *) [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res+=(-S "$dir/res") ;; esac
    pkgs+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
extra=$(printf '%s\n' "${pkgs[@]}" com.usdk.demo.sq | sort -u | paste -sd:)

# 2. aapt: R for the app, the AARs' packages and com.usdk.demo.sq; the resource package for Robolectric
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
    -J $t/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -F $t/app.ap_
# com.game.usdk.lib.R extends the app R's nested classes
sed -i 's/public static final class/public static class/' $t/generated-sources/r/com/galrotor/cc/sgdbz_ta/R.java

# 3. Robolectric reads the resource package and the manifest from here
cat > $t/test-classes/com/android/tools/test_config.properties <<CFG
android_resource_apk=$PWD/$t/app.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
CFG

# 4. every host the code calls points at the stand-in, whose certificate names them all
hosts=$(grep -v '^#' build/hosts.txt | awk NF)
printf "$ip %s\n" $hosts > $t/backend/hosts
san=$(printf 'dns:%s,' $hosts)ip:$ip
if [ ! -f $t/backend/keystore.p12 ] || [ "$(cat $t/backend/san 2>/dev/null)" != "$san" ]; then
    rm -f $t/backend/keystore.p12
    keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 -dname CN=backend \
        -ext "san=$san" -keystore $t/backend/keystore.p12 -storetype PKCS12 -storepass "$pass" -keypass "$pass" -noprompt
    echo "$san" > $t/backend/san
fi
