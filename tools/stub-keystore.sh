#!/bin/bash
# Makes the self-signed certificate of the server stand-in for the app's hosts (stubs/hosts):
# target/stub-server.jks holds the key (server side), target/stub-trust.jks the trusted certificate
# (handed to the app's JVM with -Djavax.net.ssl.trustStore).
set -e
cd "$(dirname "$0")/.."
mkdir -p target
[ -f target/stub-trust.jks ] && exit 0
rm -f target/stub-server.jks target/stub.cer
keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=api.service.example \
  -ext "SAN=dns:admin.dating.example,dns:admin.server.example,dns:admin2.service.example,dns:api.dating-app.example,dns:api.example,dns:api.meeting-service.example,dns:api.service.example,dns:feedback.example,dns:h.example,dns:h.share.example,dns:h5.server.example,dns:ws.appointment.example,dns:ws.host.example,dns:ws.sample-service.example,dns:ws.server.example,dns:ws.service.example,dns:ws2.dating.example,dns:ws2.server.example,dns:ws2.service.example,ip:127.0.0.1" -keystore target/stub-server.jks -storepass changeit -keypass changeit
keytool -exportcert -alias stub -keystore target/stub-server.jks -storepass changeit -file target/stub.cer
keytool -importcert -noprompt -alias stub -file target/stub.cer -keystore target/stub-trust.jks -storepass changeit
