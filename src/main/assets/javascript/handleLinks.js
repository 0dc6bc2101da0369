// Reports taps on the page to the reader. Taps on links are left alone: the link loads its URL,
// which the WebView hands to the reader's link handling.
$(document).on('click', function (event) {
    if ($(event.target).closest('a[href]').length === 0) {
        ReaderClickListener.onReaderClick();
    }
});
