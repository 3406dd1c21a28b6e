// Injected into every article page: links to the web or to a new window, and window.open, go to
// the viewer (_adobedps_native_overlay.openInNewWindow), which opens web pages in the in-app
// browser and follows navto and goto links.
(function () {
    var overlay = window._adobedps_native_overlay;
    if (!overlay || window.adobeDPSNewWindows) {
        return;
    }
    window.adobeDPSNewWindows = true;

    window.open = function (url) {
        if (url) {
            overlay.openInNewWindow(new URL(url, document.baseURI).href);
        }
        return null;
    };

    document.addEventListener('click', function (event) {
        var link = event.target && event.target.closest ? event.target.closest('a[href]') : null;
        if (link && (link.target === '_blank' || link.protocol === 'http:' || link.protocol === 'https:')) {
            event.preventDefault();
            overlay.openInNewWindow(link.href);
        }
    }, true);
})();
