# Run by the build: puts the classes of the AARs in target/aars into target/classes; aapt makes R for all.
cd target && mkdir -p gen aar
for a in $(sed -n 's/.*=//p' aars); do
    n=$((n+1))
    unzip -qo $a -d aar/$n
    unzip -qo aar/$n/classes.jar -d classes
    [ -d aar/$n/res ] && S="$S -S aar/$n/res"
    P=$P$(sed -n 's/.*package="\([^"]*\)".*/\1/p' aar/$n/AndroidManifest.xml):
done
aapt package -f -m --auto-add-overlay -J gen -M ../src/main/AndroidManifest.xml -S ../src/main/res $S \
    -I /usr/share/android-framework-res/framework-res.apk -F resources.ap_ --extra-packages $P
