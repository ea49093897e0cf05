# Puts the classes of the AARs in target/aar on the class path (target/classes) and makes their R classes with aapt.
set -e
cd target
pkgs= res=
for a in aar/*.aar; do
	d=${a%.aar}
	mkdir -p $d classes r
	(cd $d && jar xf ../../$a)
	[ -f $d/classes.jar ] && (cd classes && jar xf ../$d/classes.jar)
	[ -d $d/res ] || continue
	find $d/res -name '*.xml' -exec sed -i 's/<id name=\("[^"]*"\) *\/>/<item type="id" name=\1\/>/' {} +
	pkgs=$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)
	res="$res -S $d/res"
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml $res --extra-packages ${pkgs#:} \
	-I /usr/share/android-framework-res/framework-res.apk -J r -F res.apk
javac -nowarn -d classes -cp classes $(find r -name R.java)
