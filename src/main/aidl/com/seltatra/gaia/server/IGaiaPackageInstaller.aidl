package com.seltatra.gaia.server;

interface IGaiaPackageInstaller {
}
