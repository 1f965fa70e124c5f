#!/usr/bin/env bash
# Starts the stand-in server (stubs/) in run/ with the built plug-in; build first with `mvn -B verify`.
# Lines are read from standard input (see README). bStats is switched off by its own setting and the
# update checker is pointed at this machine (PEARLCLAIM_UPDATE_URL), so nothing reaches the network.
set -e
cd "$(dirname "$0")"
mkdir -p run/plugins/bStats
cp plugin/target/PearlClaim.jar run/plugins/
[ -f run/plugins/bStats/config.yml ] || printf 'enabled: false\n' > run/plugins/bStats/config.yml
cd run
exec java -Dpearlclaim.updateUrl="${PEARLCLAIM_UPDATE_URL:-http://127.0.0.1:8765/?resource=}" \
    -jar ../stubs/target/stubs-1.0.0-server.jar "$@"
