// Injected when a migrated article page starts loading (DpsSystemWebViewClient.onPageStarted), so
// that the page's own scripts find the adobeDPS namespace; the event bridge fills it in once the
// page has loaded.
window.adobeDPS = window.adobeDPS || {};
