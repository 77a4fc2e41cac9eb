#!/bin/sh
# Run by Maven: unpacks the AARs into target/classes, makes R with Debian's aapt, puts stubs/ on the source path.
set -e
t=target; rm -rf $t/aar $t/generated-sources/r; mkdir -p $t/aar $t/classes $t/generated-sources/r
res=""; pk=""
for a in $(tr ':' ' ' < $t/aars.txt); do
  d=$t/aar/$(basename $a .aar); unzip -qo $a -d $d
  for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] && unzip -qo $j -x 'META-INF/*' -d $t/classes; done
  if [ -d $d/res ]; then
    find $d/res -path '*/values*' -name '*.xml' | xargs -r sed -i -e 's/<id name=/<item type="id" name=/g' -e 's#</id>#</item>#g' -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g'
    find $d/res -name '*.xml' ! -path '*/values*' | xargs -r sed -i 's#"@id/#"@+id/#g'
    res="$res -S $d/res"
  fi
  [ -s $d/R.txt ] && pk="$pk:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r --extra-packages ${pk#:} -F $t/resources.ap_
cp -r stubs/com $t/generated-sources/r/
