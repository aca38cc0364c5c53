#!/bin/bash
# The start: the cloud server of stubs/cloud and the app under Robolectric (see README).
cd "$(dirname "$0")"
case "$(uname -m)" in
    x86_64|amd64) graphics=-Drobolectric.graphicsMode=NATIVE ;;
    *) graphics= ;;
esac
mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -Dgraphics="$graphics"
