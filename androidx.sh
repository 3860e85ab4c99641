#!/usr/bin/env bash
# Resolves the androidx libraries with Ivy, unpacks their classes for kotlinc and surefire,
# and builds the resources and R classes with Debian's aapt. $1: Maven's runtime classpath.
set -euo pipefail
out=target/androidx.ap_
if [[ -f $out && -z $(find ivy.xml src/main/AndroidManifest.xml -newer "$out") ]]; then exit 0; fi
rm -rf target/ivy target/aar && mkdir -p target/classes target/test-classes target/aar target/r
java -cp "$1" org.apache.ivy.Main -ivy ivy.xml -retrieve 'target/ivy/[conf]/[organisation].[artifact]-[revision].[ext]' >/dev/null
res=() pkgs=()
for f in target/ivy/*/*; do
  conf=$(basename "$(dirname "$f")") name=$(basename "$f")
  [[ $conf == test && -e target/ivy/main/$name ]] && continue
  dest=target/classes; [[ $conf == test ]] && dest=target/test-classes
  if [[ $f == *.aar ]]; then
    d=target/aar/${name%.aar}; unzip -qo "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [[ -f $j ]] && unzip -qo "$j" -d "$dest"; done
    if [[ -s $d/R.txt ]]; then
      v=$d/res/values/values.xml
      [[ -f $v ]] && sed -i -e 's/<id name=/<item type="id" name=/' -e '/android:lStar/d' "$v"
      [[ -d $d/res ]] && res+=(-S "$d/res")
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
    fi
  elif [[ $f == *.jar ]]; then unzip -qo "$f" -d "$dest"; fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J target/r \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$out.tmp"
javac -nowarn -d target/classes $(find target/r -name '*.java')
mv "$out.tmp" "$out"
