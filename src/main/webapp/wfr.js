// Classes dos componentes que o script das páginas de formulário cria (ver HTMLInterface).

function place(element, x, y, width, height) {
  element.style.position = 'absolute';
  element.style.left = x + 'px';
  element.style.top = y + 'px';
  element.style.width = width + 'px';
  element.style.height = height + 'px';
}

function HTMLElement(system, form, code, x, y, width, height, description, show, value) {
  this.system = system;
  this.form = form;
  this.code = code;
  this.div = document.createElement('div');
  place(this.div, x, y, width, height);
  this.div.style.display = show == 'true' ? '' : 'none';
  this.description = description;
  this.value = value;
}

HTMLElement.prototype.design = function(div, tabable) {
  var label = document.createElement('label');
  label.textContent = this.description;
  var input = document.createElement('input');
  input.name = 'WFRInput' + this.code;
  input.value = this.value;
  if (!tabable)
    input.tabIndex = -1;
  this.div.appendChild(label);
  this.div.appendChild(input);
  div.appendChild(this.div);
};

// Painel de detalhe: os elementos do formulário de detalhe ficam no div do painel, com posições
// já somadas às do painel; posta WFRDetailPanelVisible<código>.
function HTMLDetailPanel(system, form, code, x, y, width, height, description, show) {
  HTMLElement.call(this, system, form, code, 0, 0, 0, 0, description, show, '');
  this.frame = document.createElement('fieldset');
  place(this.frame, x, y, width, height);
  this.frame.style.display = this.div.style.display;
  this.visible = document.createElement('input');
  this.visible.type = 'hidden';
  this.visible.name = 'WFRDetailPanelVisible' + code;
  this.visible.value = show;
}

HTMLDetailPanel.prototype.design = function(div, tabable) {
  var legend = document.createElement('legend');
  legend.textContent = this.description;
  this.frame.appendChild(legend);
  this.frame.appendChild(this.visible);
  div.appendChild(this.frame);
  div.appendChild(this.div);
};
