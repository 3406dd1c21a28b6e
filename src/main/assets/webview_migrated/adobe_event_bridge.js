// Injected when a migrated article page has loaded (DpsSystemWebViewClient.onPageFinished). Hands
// the page's touch events to the viewer through the "_adobedps_native_overlay" interface, saying
// whether the page itself scrolls with them. Migrated content has no "adobeDPSHTMLNative"
// interface (MigratedHtmlContract): its adobeDPS.Gesture keeps viewer navigation enabled.
(function () {
    if (window.adobeDPSEventBridge) {
        return;
    }
    window.adobeDPSEventBridge = true;

    var overlay = window._adobedps_native_overlay;
    var html = window.adobeDPSHTMLNative;

    function Signal() {
        this.handlers = [];
    }
    Signal.prototype.add = function (handler) {
        if (this.handlers.indexOf(handler) < 0) {
            this.handlers.push(handler);
        }
    };
    Signal.prototype.remove = function (handler) {
        var index = this.handlers.indexOf(handler);
        if (index >= 0) {
            this.handlers.splice(index, 1);
        }
    };
    Signal.prototype.dispatch = function () {
        var args = arguments;
        this.handlers.slice().forEach(function (handler) {
            handler.apply(null, args);
        });
    };

    var adobeDPS = window.adobeDPS = window.adobeDPS || {};
    adobeDPS.Gesture = adobeDPS.Gesture || {
        navigationChangedSignal: new Signal(),
        isViewerNavigationEnabled: function () {
            return html ? html.isViewerNavigationEnabled() : true;
        },
        setViewerNavigationEnabled: function (enabled) {
            return html ? html.setViewerNavigationEnabled(!!enabled) : false;
        },
        toggleNavigationUI: function () {
            return html ? html.toggleNavigationUI() : false;
        },
        relinquishCurrentGesture: function () {
            return html ? html.relinquishCurrentGesture() : false;
        }
    };

    if (!overlay) {
        return;
    }

    // Whether an element under the finger (or the page) can still scroll against the finger's move.
    function pageScrolls(element, dx, dy) {
        var scrollables = window.adobeDPSScrollableElements || [];
        var page = document.scrollingElement || document.documentElement;
        for (var e = element; e; e = e.parentElement) {
            if (e === page || scrollables.indexOf(e) >= 0) {
                if ((dy < 0 && e.scrollTop + e.clientHeight < e.scrollHeight) || (dy > 0 && e.scrollTop > 0) ||
                        (dx < 0 && e.scrollLeft + e.clientWidth < e.scrollWidth) || (dx > 0 && e.scrollLeft > 0)) {
                    return true;
                }
            }
        }
        return false;
    }

    var last = null;
    function onTouch(event) {
        var touch = event.touches[0] || event.changedTouches[0];
        var dx = 0;
        var dy = 0;
        if (touch && last && event.type !== 'touchstart') {
            dx = Math.round(touch.screenX - last.x);
            dy = Math.round(touch.screenY - last.y);
        }
        last = touch ? { x: touch.screenX, y: touch.screenY } : null;
        var consumed = event.type === 'touchmove' && pageScrolls(event.target, dx, dy);
        overlay.jsEvent(event.type, Math.round(window.scrollX), Math.round(window.scrollY), dx, dy, consumed);
    }

    ['touchstart', 'touchmove', 'touchend', 'touchcancel'].forEach(function (type) {
        document.addEventListener(type, onTouch, { capture: true, passive: true });
    });
})();
