// The plugin modules cordova.js loads: none. The CQM plugins have no JavaScript modules; pages call
// them through cordova.exec by their feature names in res/xml/config.xml.
cordova.define('cordova/plugin_list', function(require, exports, module) {
// Cordova's other native-to-JS bridge modes need the activity, which the viewer doesn't hand it
// (README, Stand-ins): plugin results come back by polling, switched on before any plugin runs.
var exec = require('cordova/exec');
exec.setNativeToJsBridgeMode(exec.nativeToJsModes.POLLING);
module.exports = [];
module.exports.metadata = {};
});
