#!/usr/bin/env bash
# Builds every bundle, runs the tests inside a real Eclipse workbench (under Xvfb when there is no
# display) and materializes the IDE product. Needs Maven >= 3.9 on the PATH.
set -euo pipefail
cd "$(dirname "$0")"
if [ -z "${DISPLAY:-}" ]; then
	exec xvfb-run -a -s "-screen 0 1280x1024x24" mvn -B clean verify "$@"
fi
exec mvn -B clean verify "$@"
