// Pagination for the reader. The reader's style lays the body out in CSS columns, and a page
// shows what fits in the body's box, so pages start one content width plus one column gap apart.
// Called after load in the pagination WebView; hands Paginator a PagePositionMap as JSON:
// {"pagePositions": [0, 360, ...], "pagedIds": [["id", ...], [], ...]}, one entry a page.
function paginate(pageWidth) {
    var body = document.body;
    var style = window.getComputedStyle(body);
    // Measured rather than taken from pageWidth, which leaves out the body's side margins;
    // the computed width keeps its fraction, so long chunks do not drift.
    var step = parseFloat(style.width) + (parseFloat(style.webkitColumnGap || style.columnGap) || 0);
    var origin = body.getBoundingClientRect().left + parseFloat(style.paddingLeft);
    var map = {pagePositions: [], pagedIds: []};

    // The page a box starts on, adding pages up to it; 1px of slack for rounding at a column edge.
    function pageOf(rect) {
        var page = Math.max(0, Math.floor((rect.left - origin + 1) / step));
        while (map.pagedIds.length <= page) {
            map.pagePositions.push(Math.round(map.pagedIds.length * step));
            map.pagedIds.push([]);
        }
        return page;
    }

    pageOf({left: origin});
    var range = document.createRange();
    range.selectNodeContents(body);
    var rects = range.getClientRects();
    for (var i = 0; i < rects.length; i++) {
        pageOf(rects[i]);
    }

    // An element belongs to the page its first box is on; hidden elements have no box.
    $(body).find('[id]').each(function () {
        var first = this.getClientRects()[0];
        if (first) {
            map.pagedIds[pageOf(first)].push(this.id);
        }
    });

    Paginator.onJSPaginationFinished(JSON.stringify(map));
}
