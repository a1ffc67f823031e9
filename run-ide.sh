#!/bin/sh
# Starts the Eclipse IDE with the collaborative plug-in, its core and the stand-ins (build first with
# ./build.sh). usage: ./run-ide.sh [workspace-dir] [extra eclipse args...]  (needs $DISPLAY)
D=$(cd "$(dirname "$0")" && pwd)
ARCH=$(uname -m); [ "$ARCH" = amd64 ] && ARCH=x86_64
P=$D/product/target/products/collab.ide/linux/gtk/$ARCH
WS=${1:-$D/ws}; [ $# -gt 0 ] && shift
exec java -jar "$P"/plugins/org.eclipse.equinox.launcher_*.jar \
  -consoleLog -data "$WS" -pluginCustomization "$D/product/plugin_customization.ini" \
  -statushandler fr.brarivan.dsl.viewpoint.collab.ui.statusHandler "$@"
