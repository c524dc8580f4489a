#!/usr/bin/env bash
# Android part of the Maven build, run in generate-sources (pom.xml): unpacks each aar of
# target/aars.txt, links the app's and the libraries' resources with aapt into R.java and
# target/resources.ap_ (read by Robolectric), gives every library package an R that inherits the
# app's ids, and puts the libraries' classes where Maven compiles and tests against them.
set -euo pipefail
cd "$(dirname "$0")/.."
framework=$1
gen=target/generated-sources/r
rm -rf target/aars "$gen"
mkdir -p target/aars "$gen" target/classes target/test-classes
res=() packages=()
for aar in $(tr ':' ' ' < target/aars.txt); do
  dir=target/aars/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  case $aar in */androidx/test/*) out=target/test-classes ;; *) out=target/classes ;; esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$out"; fi
  done
  if [ -d "$dir/res" ]; then
    # aapt v1 takes no <id name=".."/>, no format on an android: attr of a styleable, and no
    # @id/x in a layout before x is declared.
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's/<id name=/<item type="id" name=/g' \
      -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' \
      -e 's/(<attr name="android:[^"]*") format="[^"]*"/\1/g' {} +
    find "$dir/res" -path '*/layout*' -name '*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} +
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
  -S src/main/res "${res[@]}" -J "$gen" --output-text-symbols target -F target/resources.ap_
app=$gen/com/telrivia/saxvideoplayers/R.java
sed -i 's/public static final class/public static class/' "$app"
types=$(sed -n 's/.*public static class \([a-z_]*\) {.*/\1/p' "$app")
for package in $(printf '%s\n' "${packages[@]}" | sort -u); do
  mkdir -p "$gen/${package//.//}"
  {
    echo "package $package;"
    echo "public final class R {"
    for type in $types; do
      echo "    public static class $type extends com.telrivia.saxvideoplayers.R.$type {}"
    done
    echo "}"
  } > "$gen/${package//.//}/R.java"
done
