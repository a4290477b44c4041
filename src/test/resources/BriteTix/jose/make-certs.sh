# Makes the test certificates of JoseHeaderBuilderTest (root, other, inter, leaf); run in this directory.
set -e
K="keytool -storetype PKCS12 -storepass changeit -keypass changeit -keyalg EC -groupname secp256r1 -validity 36500"
$K -genkeypair -keystore ks.p12 -alias root -dname "CN=Test Root" -ext bc:c
$K -genkeypair -keystore ks.p12 -alias other -dname "CN=Other Root" -ext bc:c
$K -genkeypair -keystore ks.p12 -alias inter -dname "CN=Test Intermediate"
$K -genkeypair -keystore ks.p12 -alias leaf -dname "CN=Test Leaf"
$K -certreq -keystore ks.p12 -alias inter | $K -gencert -keystore ks.p12 -alias root -ext bc:c -rfc > inter.pem
$K -certreq -keystore ks.p12 -alias leaf | $K -gencert -keystore ks.p12 -alias inter -rfc > leaf.pem
$K -exportcert -keystore ks.p12 -alias root -rfc > root.pem
$K -exportcert -keystore ks.p12 -alias other -rfc > other.pem
rm ks.p12
