#!/usr/bin/env bash
# The start: runs the three server stand-ins (stubs/servers) on 127.0.0.1, then the launcher under
# Robolectric (SplashActivity, then MainActivity) with the panel and TMDB settings pointed at them;
# prints the texts on screen and saves target/start.png; stops the stand-ins.
set -euo pipefail
cd "$(dirname "$0")"
mkdir -p target
pids=()
trap 'kill "${pids[@]}" 2>/dev/null || true' EXIT
java stubs/servers/StandIns.java panel 18081 stubs/data/panel-config.json target/registrations.log > target/panel.log 2>&1 & pids+=($!)
java stubs/servers/StandIns.java xtream 18082 > target/xtream.log 2>&1 & pids+=($!)
java stubs/servers/StandIns.java tmdb 18083 > target/tmdb.log 2>&1 & pids+=($!)
for log in panel xtream tmdb; do
  for _ in $(seq 150); do grep -q listening "target/$log.log" && break; sleep 0.2; done
done
mvn -B -q test -Dtest=LauncherStart -Dsurefire.failIfNoSpecifiedTests=false \
  -Dlauncherio.panel.url=http://127.0.0.1:18081/ -Dlauncherio.tmdb.url=http://127.0.0.1:18083/ \
  -Dsurefire.printSummary=false -DtrimStackTrace=true \
  -Dsurefire.useFile=false -DredirectTestOutputToFile=false
