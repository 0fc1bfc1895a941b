#!/usr/bin/env bash
# Build step run by Maven in generate-sources (see pom.xml): what Gradle's Android plugin would do.
# Unpacks the AARs that maven-dependency-plugin copied to target/aar/{main,test}, puts their classes on
# the class path (main into target/classes, test-only into target/test-classes), makes R for the app and
# every AndroidX package with Debian's aapt, and writes Robolectric's test_config.properties.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar/x" "$T/r-gen" && mkdir -p "$T/aar/x" "$T/r-gen" "$T/classes" "$T/test-classes/com/android/tools"

res_dirs=() packages=()
for aar in "$T"/aar/test/*.aar; do
  name=$(basename "$aar" .aar) x="$T/aar/x/$name"
  unzip -qo "$aar" -d "$x"
  dest="$T/test-classes"
  [ -f "$T/aar/main/$name.aar" ] && dest="$T/classes"
  for jar in "$x"/classes.jar "$x"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$dest"
  done
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)")
  if [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then
    # aapt v1 mends: <id name=".."/> items, and attributes that framework-res (API 29) lacks.
    find "$x/res" -name '*.xml' -path '*/values*' -exec perl -0pi -e \
      's#<id name="([^"]*)"\s*/>#<item name="$1" type="id"/>#g; s#<(attr|item) name="android:(lStar|windowSplashScreen\w*)"(/>|>.*?</item>)##gs' {} +
    res_dirs+=(-S "$x/res")
  fi
done

extra=$(printf '%s\n' "${packages[@]}" | grep -v '^com.evneno.attendanceapp$' | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_dirs[@]}" -I "$FRAMEWORK" \
  -J "$T/r-gen" --extra-packages "$extra" -F "$T/app.ap_"

# androidx.core reads R.styleable.ColorStateListItem_android_lStar, whose attribute was dropped above.
find "$T/r-gen" -name R.java -exec perl -pi -e \
  's/^(\s*public static final int )ColorStateListItem_lStar = (\d+);$/$&\n$1ColorStateListItem_android_lStar = $2;/' {} +
javac -nowarn -d "$T/classes" $(find "$T/r-gen" -name R.java)

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/app.ap_
android_custom_package=com.evneno.attendanceapp
EOF
