// The plugin modules cordova.js loads: none. The CQM plugins have no JavaScript modules; pages call
// them through cordova.exec by their feature names in res/xml/config.xml.
cordova.define('cordova/plugin_list', function(require, exports, module) {
module.exports = [];
module.exports.metadata = {};
});
