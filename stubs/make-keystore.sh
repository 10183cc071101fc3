#!/bin/sh
# Regenerates the stand-in server's TLS files: a self-signed RSA certificate for every host in
# stubs/hosts, kept in keystore.p12 (PKCS12, password "changeit") both as the server's key entry
# and as a trusted certificate entry, so the same file serves as the JVM's trust store.
set -e
cd "$(dirname "$0")"
rm -f keystore.p12 stand-in.crt
keytool -genkeypair -alias stand-in -keyalg RSA -keysize 2048 -validity 36500 \
    -dname "CN=Stand-in Server" \
    -ext "SAN=dns:api.example,dns:api-debug.example,dns:auth.idcheck.example,dns:api.haoshenqi.top,dns:api.weixin.qq.com,dns:localhost,ip:127.0.0.1" \
    -storetype PKCS12 -keystore keystore.p12 -storepass changeit -keypass changeit
keytool -exportcert -alias stand-in -keystore keystore.p12 -storepass changeit -file stand-in.crt
keytool -importcert -noprompt -alias stand-in-trusted -file stand-in.crt \
    -storetype PKCS12 -keystore keystore.p12 -storepass changeit
rm -f stand-in.crt
