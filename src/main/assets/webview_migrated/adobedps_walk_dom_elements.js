// Injected after the event bridge: walks the page's elements and lists those that scroll on their
// own (overflow auto or scroll with more content than room), which the bridge checks touches
// against.
(function () {
    var found = [];
    var elements = document.getElementsByTagName('*');
    for (var i = 0; i < elements.length; i++) {
        var element = elements[i];
        var style = window.getComputedStyle(element);
        if (/(auto|scroll)/.test(style.overflowX + ' ' + style.overflowY) &&
                (element.scrollHeight > element.clientHeight || element.scrollWidth > element.clientWidth)) {
            found.push(element);
        }
    }
    window.adobeDPSScrollableElements = found;
})();
